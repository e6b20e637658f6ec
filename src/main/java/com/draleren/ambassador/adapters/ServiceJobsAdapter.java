/*
 * Backs an ExpandableListView of service jobs, where each group is a job and its sub-types are the
 * children. Tapping a child removes that sub-type from its group's list, refreshes the view and
 * passes the sub-type and its group index to the OnSelectedItemListener. The shown groups live in
 * one field that starts as the wrapper's data and is replaced by the search filter, which
 * delegates matching to the wrapper. Every position-based method reads that current field, so once
 * a search has run, positions refer to the filtered list.
 */
package com.draleren.ambassador.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.datamodels.ServiceJobList;
import com.draleren.ambassador.datamodels.ServiceJobsWrapper;
import com.draleren.ambassador.listeners.OnSelectedItemListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable ListView Adapter.
 */
public class ServiceJobsAdapter extends BaseExpandableListAdapter implements Filterable {

    /**
     * The groups currently shown. It stays null when the adapter was built without a wrapper, and
     * getGroupCount reports that as zero groups.
     */
    private ArrayList<ServiceJobList> mServiceJobsList;

    /**
     *A {@link ServiceJobsWrapper} custom data model class.
     */
    private final ServiceJobsWrapper mServiceJobsWrapper;

    /**
     *A {@link com.draleren.ambassador.listeners.OnSelectedItemListener} custom interface class.
     */
    private final OnSelectedItemListener mListener;

    /**
     * A {@link ComplaintsFilter } custom filter class used to filter list by search text.
     */
    private ComplaintsFilter mFilter;

    /**
     * Constructor to initialize ExpandableListView Adapter.
     *
     * @param serviceJobListWrapper A {@link ServiceJobsWrapper} custom data model class.
     * @param listener              A {@link com.draleren.ambassador.listeners.OnSelectedItemListener} custom interface class.
     */
    public ServiceJobsAdapter(ServiceJobsWrapper serviceJobListWrapper, OnSelectedItemListener listener) {
        this.mListener = listener;
        this.mServiceJobsWrapper = serviceJobListWrapper;
        if (serviceJobListWrapper != null) {
            this.mServiceJobsList = serviceJobListWrapper.getData();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getGroupCount() {
        return mServiceJobsList != null ? mServiceJobsList.size() : 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose sub-type list is null shows no children, but the group list itself must be
        // non-null here.
        return  mServiceJobsList.get(groupPosition).getServiceSubTypeList() != null ? mServiceJobsList.get(groupPosition).getServiceSubTypeList().size() : 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getGroup(int groupPosition) {
        return mServiceJobsList.get(groupPosition);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return mServiceJobsList.get(groupPosition).getServiceSubTypeList().get(childPosition);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getGroupId(int groupPosition) {

        // Group ids come from each job's own id, or 0 while there is no list.
        return mServiceJobsList != null ? mServiceJobsList.get(groupPosition).getId() : 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return mServiceJobsList.get(groupPosition).getServiceSubTypeList() != null ?  mServiceJobsList.get(groupPosition).getServiceSubTypeList().get(childPosition).getId() : 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled convertView is reused with only its text replaced. Otherwise a new row is
        // inflated without attaching it to parent.
        final String headerTitle = mServiceJobsList.get(groupPosition).getName();
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandable_list_item,null);
        }
        TextView headerTextView = convertView.findViewById(R.id.expandable_list_item_complains_tv);
        headerTextView.setText(headerTitle);
        return convertView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getChildView(final int groupPosition,final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ServiceJobList.ServiceSubType subServiceJobsList = mServiceJobsList.get(groupPosition).getServiceSubTypeList().get(childPosition);
        notifyDataSetChanged();
        // Unlike group rows, a child row is inflated afresh on every call whenever an inflater is
        // available. The given convertView is returned unchanged only if no inflater exists.
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null)
            convertView = inflater.inflate(R.layout.expandable_list_item, null);

        if (convertView != null) {
            TextView complaintsTv = convertView.findViewById(R.id.expandable_list_item_complains_tv);
            complaintsTv.setText(subServiceJobsList.getName());
            complaintsTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal happens before the listener runs, so the group's list already lacks
                    // this sub-type when the listener is called. groupPosition is the index
                    // captured when the row was built.
                    mServiceJobsList.get(groupPosition).getServiceSubTypeList().remove(subServiceJobsList);
                    notifyDataSetChanged();
                    mListener.onSelected(subServiceJobsList,groupPosition);
                }
            });
        }
        return convertView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Filter getFilter() {
        // The filter is created lazily once and reused for every later search.
        if(mFilter == null){
            mFilter = new ComplaintsFilter();
        }
        return mFilter;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so a tap reaches a child only through the click listener
        // set on its text view.
        return false;
    }

    /**
     *Custom filter class for search functionality.
     *
     */
    private class ComplaintsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // Per Filter's contract this runs on a worker thread. The search text is lower-cased
            // before the wrapper is asked for the matching groups.
            List<ServiceJobList> filterList = mServiceJobsWrapper.search(constraint.toString().toLowerCase());
            filterResults.values = filterList;
            filterResults.count = filterList.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and swaps the shown list for the results, which must be an
            // ArrayList for this cast. A search matching three groups calls notifyDataSetChanged.
            // A search with no matches gives count 0, so notifyDataSetInvalidated is called and
            // getGroupCount then returns 0.
            mServiceJobsList = (ArrayList<ServiceJobList>) results.values;
            if(results.count > 0){
                notifyDataSetChanged();
            }else {
                notifyDataSetInvalidated();
            }
        }
    }
}
