package app.channel;

public class GaidProvider {
    private static final GaidProvider instance = new GaidProvider();

    public static GaidProvider getInstance() {
        return instance;
    }

    /** The advertising id as far as the SDK knows it. */
    public String getGaid() {
        return AdIdProvider.getAdId();
    }
}
