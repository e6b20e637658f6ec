/*
 * Plain holder for one dose's type, status and link, with a flag telling whether the link is an
 * image path.
 */
package com.draleren.ambassador.datamodels;

public class VaccinationDataItem
{
    private String doseType;
    private String doseStatus;
    private String doseLink;
    /**
     * Starts false, so the getter returns false until set; the setter accepts null, which the
     * getter then returns.
     */
    private Boolean isImagePath = false;
    public String getDoseType()
    {
        return doseType;
    }
    public void setDoseType(String doseType)
    {
        this.doseType = doseType;
    }
    public String getDoseStatus()
    {
        return doseStatus;
    }
    public void setDoseStatus(String doseStatus)
    {
        this.doseStatus = doseStatus;
    }
    public String getDoseLink()
    {
        return doseLink;
    }
    public void setDoseLink(String doseLink)
    {
        this.doseLink = doseLink;
    }
    public Boolean isImagePath()
    {
        return isImagePath;
    }
    public void setImagePath(Boolean imagePath)
    {
        isImagePath = imagePath;
    }
}
