// Stand-in for Mob SMS SDK: the callback of SMSSDK requests.
package cn.smssdk;

public class EventHandler
{
    public void beforeEvent(int event, Object data)
    {
    }

    /** event: which request; result: SMSSDK.RESULT_*; data: the reply or a Throwable. */
    public void afterEvent(int event, int result, Object data)
    {
    }
}
