// Stand-in for the data-binding adapters library's generated mapper: it binds no layouts and needs no other mapper.
package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public List<DataBinderMapper> collectDependencies() {
        return new ArrayList<>();
    }
}
