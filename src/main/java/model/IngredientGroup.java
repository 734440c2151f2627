/*
 * Serializable holder pairing a measure string with a list of ingredient maps.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;

public class IngredientGroup implements Serializable{
    public String measure;
    public ArrayList<IngredientMap> ingredient_groups;
}
