/*
 * Supplies country rows to an AdapterView such as a spinner, building the closed view and the
 * dropdown rows with the same method. Each row shows the country code and, when a URL is present,
 * a flag image loaded asynchronously by Picasso.
 */
package com.draleren.ambassador.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.datamodels.Countries;
import com.draleren.ambassador.datamodels.Countries.Country;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CountryCodeAdapter extends BaseAdapter {

  private ArrayList<Countries.Country> mCountryList;
  private Context mContext;

  public CountryCodeAdapter(Context mContext, ArrayList<Country> countryList) {
    this.mCountryList = countryList;
    this.mContext = mContext;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    return createItemView(i, view, viewGroup);
  }

  /**
   * Shared by getView and getDropDownView, so both show the same layout. A non-null convertView is
   * reused and only inflated when absent.
   */
  private View createItemView(int i, View view, ViewGroup viewGroup) {
    if (view == null) {
      view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.countries_item_layout, viewGroup, false);
    }
    final ImageView flagIv = (ImageView) view.findViewById(R.id.flag_iv);
    final TextView countryCodeTv = (TextView) view.findViewById(R.id.country_code_tv);
    final Country country = mCountryList.get(i);
    countryCodeTv.setText(country.getCountryCode());
    // With no flag URL the ImageView is left alone, so a recycled view keeps the flag of the
    // country it showed before.
    if (country.getFlagUrl() != null) {
      final String flagUrl = country.getFlagUrl();
      Picasso.get().load(flagUrl).into(flagIv);
    }
    return view;
  }

  @Override
  public View getDropDownView(int i, View view, ViewGroup viewGroup) {
    return createItemView(i, view, viewGroup);
  }

  @Override
  public int getCount() {
    return mCountryList != null ? mCountryList.size() : 0;
  }

  @Override
  public Object getItem(int i) {
    return mCountryList.get(i);
  }

  @Override
  public long getItemId(int i) {
    // The id is just the position; the items carry no stable id here.
    return i;
  }
}
