package error;

public abstract class HolderBase {
    // Base class for holder objects
}
