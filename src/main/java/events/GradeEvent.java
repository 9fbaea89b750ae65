package events;

/**
 * A product's grade for a portion from EdoApiClient.getGrade, with the caller's tag.
 */
public class GradeEvent {
    public final Double grade;
    public final String tag;

    public GradeEvent(Double grade, String tag) {
        this.grade = grade;
        this.tag = tag;
    }
}
