/*
 * Holds one service job with its id, name and sub-types, as read from JSON by Gson and passed
 * between Android components as a Parcelable. The nested sub-type carries only an id and a name. A
 * job's search keeps the sub-types whose lower-cased name contains the query and returns a new job
 * with the same id and name holding only those, or null when none match. Parcel writes and reads
 * must keep the same field order in both classes.
 */
package com.draleren.ambassador.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.draleren.ambassador.customclass.Searchable;

import java.util.ArrayList;

public class ServiceJobList implements Searchable<ServiceJobList>,Parcelable {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("sub_type")
    @Expose
    private ArrayList<ServiceSubType> serviceSubTypeList;



    /**
     * Used by search to build a filtered copy; the list is stored as given, not copied.
     */
    protected ServiceJobList(int id, String name, ArrayList<ServiceSubType> serviceSubTypeList) {
        this.id = id;
        this.name = name;
        this.serviceSubTypeList = serviceSubTypeList;
    }

    public ArrayList<ServiceSubType> getServiceSubTypeList() {
        return serviceSubTypeList;
    }

    public void setServiceSubTypeList(ArrayList<ServiceSubType> serviceSubTypeList) {
        this.serviceSubTypeList = serviceSubTypeList;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The query is used as given, so it must already be lower case to match. For query "ac" with
     * sub-types "AC Repair" and "Plumbing", the result is a new job holding only "AC Repair". The
     * sub-type list must be non-null.
     */
    @Override
    public ServiceJobList search(String query) {
        ArrayList<ServiceSubType> mServiceList = new ArrayList<>();
        if(serviceSubTypeList.size()>0)
        {
            for(ServiceSubType mSubType: serviceSubTypeList)
            {
                if(mSubType.getName().toLowerCase().contains(query)){
                    mServiceList.add(mSubType);
                }else{
                 ServiceSubType mSubTyp = mSubType.search(query);
                    if(mSubTyp!=null)
                        mServiceList.add(mSubTyp);
                }
            }

        }
        // Only a non-empty result produces a job, so callers can treat null as no match.
        if(mServiceList.size()>0)
            return new ServiceJobList(id,name,mServiceList);
        else
            return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the order writeToParcel writes: id, then name, then the sub-type list.
     */
    protected ServiceJobList(Parcel in) {
        try{
            id = in.readInt();
            name = in.readString();
            serviceSubTypeList = in.createTypedArrayList(ServiceSubType.CREATOR);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Reordering these writes needs the same change in the Parcel constructor.
            dest.writeInt(id);
            dest.writeString(name);
            // A null list is written as a marker that createTypedArrayList turns back into null.
            dest.writeTypedList(serviceSubTypeList);
        }

        public static final Creator<ServiceJobList> CREATOR = new Creator<ServiceJobList>() {
            @Override
            public ServiceJobList createFromParcel(Parcel in) {
                return new ServiceJobList(in);
            }

            @Override
            public ServiceJobList[] newArray(int size) {
                return new ServiceJobList[size];
            }
        };


    /**
     * Parcelled as id then name only.
     */
    public static class ServiceSubType implements Searchable<ServiceSubType>,Parcelable{

        /**
         * Reads id then name, matching writeToParcel in this class.
         */
        ServiceSubType(Parcel in) {
            try{
                id = in.readInt();
                name = in.readString();

            }catch (Exception e){
                e.printStackTrace();
            }
        }


        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("name")
        @Expose
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ServiceSubType> CREATOR = new Creator<ServiceSubType>() {
            @Override
            public ServiceSubType createFromParcel(Parcel in) {
                return new ServiceSubType(in);
            }

            @Override
            public ServiceSubType[] newArray(int size) {
                return new ServiceSubType[size];
            }
        };

        /**
         * Returns this same instance, not a copy, when the lower-cased name contains the query;
         * name must be non-null.
         */
        @Override
        public ServiceSubType search(String query) {
            if(name.toLowerCase().contains(query))
                return this;
            else
                return null;
        }
    }

}
