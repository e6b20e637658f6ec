/*
 * Wraps the whole list of service jobs so it can be parcelled as one object and searched at both
 * levels. A job whose name matches is kept whole; otherwise the job's own filtered copy from
 * ServiceJobList.search is kept when it exists.
 */
package com.draleren.ambassador.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.draleren.ambassador.customclass.Searchable;

import java.util.ArrayList;
import java.util.List;

public class ServiceJobsWrapper implements Searchable<List<ServiceJobList>>,Parcelable {


    private ArrayList<ServiceJobList> data;

    public ServiceJobsWrapper(ArrayList<ServiceJobList> data) {
        this.data = data;
    }

    public ArrayList<ServiceJobList> getData() {
        return data;
    }

    public void setData(ArrayList<ServiceJobList> data) {
        this.data = data;
    }

    /**
     * Returns an empty list, never null, when nothing matches, and data must be non-null. For
     * query "car", a job "Cleaning" with sub-types "Sofa" and "Carpet" is kept as a copy holding
     * only "Carpet", while a job "Car Wash" is kept with all its sub-types.
     */
    @Override
    public ArrayList<ServiceJobList> search(String query) {
        ArrayList<ServiceJobList> mJobList = new ArrayList<>();
        for(ServiceJobList mJob: data)
        {
            if(mJob.getName().toLowerCase().contains(query))
                mJobList.add(mJob);
            else {
                ServiceJobList mMatchedJobList = mJob.search(query);
                if(mMatchedJobList!=null)
                    mJobList.add(mMatchedJobList);
            }
        }
        return mJobList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Restores the list written by writeToParcel through ServiceJobList.CREATOR.
     */
    protected  ServiceJobsWrapper(Parcel in) {
        try{
            data = in.createTypedArrayList(ServiceJobList.CREATOR);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static final Creator<ServiceJobsWrapper> CREATOR = new Creator<ServiceJobsWrapper>() {
        @Override
        public ServiceJobsWrapper createFromParcel(Parcel in) {
            return new ServiceJobsWrapper(in);
        }

        @Override
        public ServiceJobsWrapper[] newArray(int size) {
            return new ServiceJobsWrapper[size];
        }
    };

}
