package cip.l10n;

import cip.props.StringProperty;

/**
 * A property naming a font file. A value that is not a valid font file is refused.
 */
public abstract class FontProperty extends StringProperty
{

    protected FontProperty()
    {
        super("");
    }

    protected abstract boolean isValid(String path);

    protected abstract String getFileName();

    protected abstract String getFilePath();

    /**
     * The default font: the file in the font directory.
     */
    public String getDefaultValue()
    {
        return getFilePath() + getFileName();
    }

    public boolean setValue(String path)
    {
        return isValid(path) && super.setValue(path);
    }
}
