/*
 * Forwards each message its listener receives to its own source, so subscribers to getSource see
 * whatever is handed to getListener.
 */
package com.htc.fusion.fx;

public class MessageRelay<T>
{
	MessageSource<T> source = new MessageSource<T>();

    private IMessageListener<T> listener = new MessageListener<T>() 
    {
        @Override
        public void onMessageReceived(T msg) 
        {
            // With assertions disabled, which is the JVM default, a null message still reaches
            // raiseMessage.
            assert msg != null;
            source.raiseMessage(msg);
        }
    };
  
    public IMessageSource<T> getSource() 
    {
        return source;
    }
  
    public IMessageListener<T> getListener() 
    {
        return listener;
    }
}
