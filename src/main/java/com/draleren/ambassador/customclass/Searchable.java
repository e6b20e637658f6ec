package com.draleren.ambassador.customclass;

public interface Searchable<T> {

    T search(String query);
}
