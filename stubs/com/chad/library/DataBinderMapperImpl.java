// Stand-in for the adapter library's generated data-binding mapper: it binds no layouts and needs no other mapper.
package com.chad.library;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public List<DataBinderMapper> collectDependencies() {
        return new ArrayList<>();
    }
}
