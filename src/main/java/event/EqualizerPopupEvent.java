package event;

/**
 * Posted when the "enable equalizer" hint popup is shown.
 */
public class EqualizerPopupEvent {
    public EqualizerPopupEvent() {
    }
}
