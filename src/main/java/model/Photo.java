/*
 * Serializable holder for two image strings of one recipe photo.
 */
package model;

import java.io.Serializable;

public class Photo implements Serializable{
    public String p800_pic;
    public String bigphoto;
}
