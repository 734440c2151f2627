/*
 * Serializable wrapper around one string-to-string ingredient map.
 */
package model;

import java.io.Serializable;
import java.util.HashMap;

public class IngredientMap implements Serializable{
    public HashMap<String,String> ingredient;
}
