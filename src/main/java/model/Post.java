package model;

import java.io.Serializable;

/**
 * Plain serializable holder whose fields are all strings, ids included.
 */
public class Post implements Serializable{
    public String adid;
    public String cover;    //帖子图片
    public String descr;    //描述
    public String subid;    //话题id
    public String subject;  //帖子标题
    public String type;     //帖子状态
    public String typetext; //帖子状态
    public String uid;      //用户id
    public String username; //用户名
}
