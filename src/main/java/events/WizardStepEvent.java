package events;

/**
 * Posted by WizardActivity when a wizard page is to be completed; source is the poster's simple
 * class name and step the page's position.
 */
public class WizardStepEvent {
    public final String source;
    public final int step;

    public WizardStepEvent(String source, int step) {
        this.source = source;
        this.step = step;
    }
}
