package cip.comp;

/**
 * An input field made of segments edited one at a time, such as the four parts of an address.
 */
public interface SegmentalInputIF
{
    int getCount();

    int getEditingIndex();

    String getEditingString();

    void changeEditingField(int index);
}
