// Stand-in for the data-binding runtime's mapper base class (DataBinderMapper): lists the mappers it depends on.
package androidx.databinding;

import java.util.List;

public abstract class DataBinderMapper {
    public abstract List<DataBinderMapper> collectDependencies();
}
