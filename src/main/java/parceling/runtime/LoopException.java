package parceling.runtime;

/**
 * Thrown when a parcel refers back to an instance that is still being read.
 */
public class LoopException extends RuntimeException {

    public LoopException(String message) {
        super(message);
    }
}
