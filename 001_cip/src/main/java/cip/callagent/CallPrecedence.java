/*
 * Six precedence constants told apart only by identity: the private constructor keeps them the
 * only instances, and they hold no value or rank, so callers compare references.
 */
package cip.callagent;

/**
 * The precedence level of a call (multilevel precedence and preemption).
 */
public final class CallPrecedence
{
    public static final CallPrecedence ROUTINE = new CallPrecedence();
    public static final CallPrecedence PRIORITY = new CallPrecedence();
    public static final CallPrecedence OVERRIDE = new CallPrecedence();
    public static final CallPrecedence FLASH = new CallPrecedence();
    public static final CallPrecedence FLASH_OVERRIDE = new CallPrecedence();
    public static final CallPrecedence EXEC_OVERRIDE = new CallPrecedence();

    /**
     * Private, so code outside cannot add levels and reference comparison stays sound.
     */
    private CallPrecedence()
    {
    }
}
