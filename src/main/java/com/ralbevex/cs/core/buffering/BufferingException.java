package com.ralbevex.cs.core.buffering;

/**
 * The base class for all buffering system exceptions.
 */
public class BufferingException extends Exception
{
    /**
     * Default constructor.
     */
    public BufferingException()
    {
        super();
    }
    
    /**
     * Constructor.
     * @param cause Underlying error cause.
     */
    public BufferingException(String cause)
    {
        super(cause);
    }

    /**
     * Constructor.
     * @param ex the original exception
     */
    public BufferingException(Throwable ex)
    {
        // Exception(Throwable) also uses the cause's toString() as this exception's message.
        super(ex);
    }
    
    /**
     * Constructor.
     * @param cause Underlying error cause.
     * @param ex the original exception
     */
    public BufferingException(String cause, Throwable ex)
    {
        // Keeps a context message while chaining the original exception as the cause.
        super(cause, ex);
    }
}
