package com.telrovik.trans.text;

import android.util.SparseIntArray;

import androidx.databinding.c;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends c {
    static {
        new SparseIntArray(0);
    }

    /**
     * Returns the mappers of the bound libraries, so their generated bindings resolve. A new list
     * is built on each call.
     */
    @Override
    public List<c> a() {
        ArrayList arrayList = new ArrayList(2);
        androidx.databinding.library.baseAdapters.DataBinderMapperImpl baseAdaptersMapper = new androidx.databinding.library.baseAdapters.DataBinderMapperImpl();
        arrayList.add(baseAdaptersMapper);
        com.chad.library.DataBinderMapperImpl dataBinderMapperImpl = new com.chad.library.DataBinderMapperImpl();
        arrayList.add(dataBinderMapperImpl);
        return arrayList;
    }
}
