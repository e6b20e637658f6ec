package com.draleren.ambassador.datamodels;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

public class Overlay implements Parcelable {
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("model_threshold")
    @Expose
    private double modelThreashold;
    @SerializedName("image_title")
    @Expose
    private String imageTitle;
    @SerializedName("url")
    @Expose
    private String url;
    private boolean isImagePath;
    private boolean isImageUploaded;
    private String imagePath;
    private String fileName;
    @SerializedName("overlay_name")
    @Expose
    private String overlayName;
    @SerializedName("overlay_url")
    @Expose
    private OverlayUrl overlayUrl;
    @SerializedName("panels_v2")
    @Expose
    private List<PanelsV2> panelsV2;
    @SerializedName("model_name")
    @Expose
    private String modelName;
    private boolean checkWithoutPanel;

    public Overlay() {
    }

    protected Overlay(Parcel in) {
        id = in.readInt();
        modelThreashold = in.readDouble();
        imageTitle = in.readString();
        url = in.readString();
        isImagePath = in.readByte() != 0;
        isImageUploaded = in.readByte() != 0;
        imagePath = in.readString();
        fileName = in.readString();
        overlayName = in.readString();
        overlayUrl = in.readParcelable(OverlayUrl.class.getClassLoader());
        panelsV2 = in.createTypedArrayList(PanelsV2.CREATOR);
        modelName = in.readString();
        checkWithoutPanel = in.readByte() != 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getModelThreashold() {
        return modelThreashold;
    }

    public void setModelThreashold(double modelThreashold) {
        this.modelThreashold = modelThreashold;
    }

    public String getImageTitle() {
        return imageTitle;
    }

    public void setImageTitle(String imageTitle) {
        this.imageTitle = imageTitle;
    }

    public String getUrl() {
        return url;
    }

    public boolean isImagePath() {
        return isImagePath;
    }

    public void setIsImagePath(boolean isImagePath) {
        this.isImagePath = isImagePath;
    }

    public boolean isImageUploaded() {
        return isImageUploaded;
    }

    public void setIsImageUploaded(boolean isImageUploaded) {
        this.isImageUploaded = isImageUploaded;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getOverlayName() {
        return overlayName;
    }

    public OverlayUrl getOverlayUrl() {
        return overlayUrl;
    }

    public List<PanelsV2> getPanelsV2() {
        return panelsV2;
    }

    public void setPanelsV2(List<PanelsV2> panelsV2) {
        this.panelsV2 = panelsV2;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public boolean isCheckWithoutPanel() {
        return checkWithoutPanel;
    }

    public void setCheckWithoutPanel(boolean checkWithoutPanel) {
        this.checkWithoutPanel = checkWithoutPanel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeDouble(modelThreashold);
        dest.writeString(imageTitle);
        dest.writeString(url);
        dest.writeByte((byte) (isImagePath ? 1 : 0));
        dest.writeByte((byte) (isImageUploaded ? 1 : 0));
        dest.writeString(imagePath);
        dest.writeString(fileName);
        dest.writeString(overlayName);
        dest.writeParcelable(overlayUrl, flags);
        dest.writeTypedList(panelsV2);
        dest.writeString(modelName);
        dest.writeByte((byte) (checkWithoutPanel ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Overlay> CREATOR = new Creator<Overlay>() {
        @Override
        public Overlay createFromParcel(Parcel in) {
            return new Overlay(in);
        }

        @Override
        public Overlay[] newArray(int size) {
            return new Overlay[size];
        }
    };

    public static class OverlayUrl implements Parcelable {
        @SerializedName("portrait")
        @Expose
        private String portrait;

        public OverlayUrl() {
        }

        protected OverlayUrl(Parcel in) {
            portrait = in.readString();
        }

        public String getPortrait() {
            return portrait;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(portrait);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<OverlayUrl> CREATOR = new Creator<OverlayUrl>() {
            @Override
            public OverlayUrl createFromParcel(Parcel in) {
                return new OverlayUrl(in);
            }

            @Override
            public OverlayUrl[] newArray(int size) {
                return new OverlayUrl[size];
            }
        };
    }

    public static class PanelsV2 implements Parcelable {
        @SerializedName("panel")
        @Expose
        private String panel;
        @SerializedName("threshold")
        @Expose
        private Double threshold;

        public PanelsV2() {
        }

        protected PanelsV2(Parcel in) {
            panel = in.readString();
            threshold = (Double) in.readValue(Double.class.getClassLoader());
        }

        public String getPanel() {
            return panel;
        }

        public Double getThreshold() {
            return threshold;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(panel);
            dest.writeValue(threshold);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PanelsV2> CREATOR = new Creator<PanelsV2>() {
            @Override
            public PanelsV2 createFromParcel(Parcel in) {
                return new PanelsV2(in);
            }

            @Override
            public PanelsV2[] newArray(int size) {
                return new PanelsV2[size];
            }
        };
    }
}
