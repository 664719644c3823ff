package tracker;

/**
 * One FAQ entry: its question and answer texts, an optional action and the state the user gives
 * it (expanded, and the helpful/unhelpful feedback).
 */
public class FaqItem {

    /** No action button. */
    public static final int ACTION_NONE = 0;
    /** Button that asks to let the app play in the background. */
    public static final int ACTION_ALLOW_BACKGROUND = 1;
    /** Button that rescans the music library. */
    public static final int ACTION_SCAN_LIBRARY = 2;
    /** Button that opens the hidden folders. */
    public static final int ACTION_HIDDEN_FOLDERS = 3;

    public static final int FEEDBACK_NONE = 0;
    public static final int FEEDBACK_HELPFUL = 1;
    public static final int FEEDBACK_UNHELPFUL = 2;

    private final int position;
    private final int titleRes;
    private final int answerRes;
    private final int extraRes;
    private final int action;
    private boolean expanded;
    private int feedback;

    /**
     * @param position the entry's number in the list, from 1
     * @param extraRes a second answer paragraph, or 0 for none
     */
    public FaqItem(int position, int titleRes, int answerRes, int extraRes, int action) {
        this.position = position;
        this.titleRes = titleRes;
        this.answerRes = answerRes;
        this.extraRes = extraRes;
        this.action = action;
    }

    public int getPosition() {
        return position;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getAnswerRes() {
        return answerRes;
    }

    public int getExtraRes() {
        return extraRes;
    }

    public int getAction() {
        return action;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getFeedback() {
        return feedback;
    }

    public void setFeedback(int feedback) {
        this.feedback = feedback;
    }
}
