/*
 * Three independent flags with setters and getters. Nothing links them, so setting arrived does
 * not clear pending.
 */
package app.dispatch;

/**
 * State of the case in hand, held once by RescuerApplication.getCaseState(): whether an alert is
 * still pending an answer, whether the rescuer has arrived and whether the case has ended.
 */
public class CaseState {
    private boolean pending;
    private boolean arrived;
    private boolean caseEnded;

    /**
     * Returns all three flags to false, the same state as a new instance.
     */
    public void reset() {
        pending = false;
        arrived = false;
        caseEnded = false;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setArrived(boolean arrived) {
        this.arrived = arrived;
    }

    public void setCaseEnded(boolean caseEnded) {
        this.caseEnded = caseEnded;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isArrived() {
        return arrived;
    }

    public boolean isCaseEnded() {
        return caseEnded;
    }
}
