package parceling.runtime;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances already written to or read from one parcel, by index, so that an instance met twice is
 * sent once and then referred to by its index.
 */
public class ParcelIdentities {

    /**
     * Placeholder held by a slot whose instance is still being read.
     */
    public static final Object PENDING = new Object();

    public final List<Object> instances = new ArrayList<>();

    /**
     * Appends the placeholder and returns its index.
     */
    public int reserve(Object placeholder) {
        instances.add(placeholder);
        return instances.size() - 1;
    }
}
