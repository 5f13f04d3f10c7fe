package lib.app.module.feature.command;

/**
 * Posted on the RxBus when the junk page's native ad has loaded; carries the ad object.
 */
public class AdLoadCommand {
    private final Object ad;

    public AdLoadCommand(Object ad) {
        this.ad = ad;
    }

    public Object getAd() {
        return ad;
    }
}
