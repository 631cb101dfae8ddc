package com.evrerex.does.speedearning.Dao;

/**
 * One dashboard tile: the image's resource id as text, and its English and Hindi names.
 */
public class HomeGridDAO {
    private String image, engName, hindiName;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getEngName() {
        return engName;
    }

    public void setEngName(String engName) {
        this.engName = engName;
    }

    public String getHindiName() {
        return hindiName;
    }

    public void setHindiName(String hindiName) {
        this.hindiName = hindiName;
    }
}
