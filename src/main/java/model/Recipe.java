/*
 * Serializable data holder for one full recipe. Its scalar details are strings except israting,
 * which is an int. Lists and maps hold steps, photos, ingredient groups, cookers and three
 * ingredient maps.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Recipe implements Serializable{

    public String id;               //菜谱id
    public String title;            //菜谱名
    public String cover;            //菜谱缩略图
    public String message;          //菜谱介绍
    /**
     * Counts such as likenum, replynum and viewnum are strings, so any arithmetic on them needs
     * parsing first.
     */
    public String likenum;          //心愿数
    public String replynum;         //评论数
    public String collnum;
    public String fcover;           //封面图
    public String sharecover;       //分享图
    public String avatar;           //作者头像
    public String username;         //用户名
    public String uid;              //用户ID
    public String technics;         //工艺名
    public String cuisine;          //菜系名
    public String during;           //制作用时
    public String level;            //等级
    public String viewnum;          //查看数
    public String mainingredient;   //主要食材
    public String tips;             //小窍门
    public int israting;            //是否已打分
    public String reportnum;        //举报数
    public String c640;             //网页图片
    public String tvpic;            //电视图

    /**
     * Only steps starts as an empty list. photoallpic, ingredientgroups, cookers and the
     * ingredient maps stay null until assigned.
     */
    public ArrayList<HashMap<String,String>> steps = new ArrayList<>();     //步骤
    /**
     * Element types Photo and IngredientGroup are themselves Serializable, which keeps the whole
     * recipe serializable.
     */
    public ArrayList<Photo> photoallpic;                                   //菜谱图片
    public IngredientGroup ingredientgroups;                               //复杂材料
    public HashMap<String, String> cookers;
                                                       //简单材料
    public HashMap<String,String> ingredient1;
    public HashMap<String,String> ingredient2;
    public HashMap<String,String> ingredient3;
}
