/*
 * Holds a category, a label and a RequestKind source as an immutable value object. equals and
 * hashCode both use all three fields and accept nulls, so two tags built from the same values are
 * interchangeable as map keys or set members.
 */
package app.reflect;

public class EventTag {
    private final String category;
    private final String label;
    private final EndpointApi.RequestKind source;

    public EventTag(String category, String label, EndpointApi.RequestKind source) {
        this.category = category;
        this.label = label;
        this.source = source;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requiring the exact class means a subclass instance never equals an EventTag, which
        // keeps equals symmetric.
        if (o == null || EventTag.class != o.getClass()) {
            return false;
        }

        EventTag other = (EventTag) o;

        if (category != null ? !category.equals(other.category) : other.category != null) {
            return false;
        }
        // source is compared by reference, so equal sources must be the same object.
        if (source != other.source) {
            return false;
        }
        return label != null ? label.equals(other.label) : other.label == null;

    }


    @Override
    public int hashCode() {
        int result = category != null ? category.hashCode() : 0;
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (source != null ? source.hashCode() : 0);
        return result;
    }

    public EndpointApi.RequestKind getSource() {
        return source;
    }

    public String getLabel() {
        return label;
    }

    public String getCategory() {
        return category;
    }
}
