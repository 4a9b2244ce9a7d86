package cip.comp;

/**
 * Decides whether the text of an edit may be kept when the edit ends.
 */
public interface InputValidator
{
    boolean validate(String text);
}
