// Stands in for the androidx.databinding.DataBinderMapperImpl that the data binding compiler generates: it joins the app module's mapper.
package androidx.databinding;

class DataBinderMapperImpl extends MergedDataBinderMapper {
    /** The mapper of the module that holds the bound layouts (net.syronix.channels). */
    private static final String APP_MAPPER = "net.syronix.channels.DataBinderMapperImpl";

    DataBinderMapperImpl() {
        try {
            addMapper((DataBinderMapper) Class.forName(APP_MAPPER).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load " + APP_MAPPER, e);
        }
    }
}
