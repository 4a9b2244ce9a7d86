package cip.push;

/**
 * A pushed request (an HTTP push of URIs) waiting for its answer.
 */
public class PendingElement
{
}
