package app.model;

/**
 * Tag of a customized form's value view: the index of its item in the form's field list.
 */
public class FieldTag {
    public int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
