/*
 * Shared base for network tasks. It holds the target host, the TCP-or-UDP choice, and read and
 * write byte counters that subclasses fill in during execute and expose through getBytesRead and
 * getBytesWritten. The counters are 0 until a subclass sets them, and setUseUDP unboxes, so a null
 * argument throws NullPointerException.
 */
package com.brinoro.task.tasks.net;

import com.brinoro.task.api.Task;

/**
 * Base class for network tasks.
 *
 */
public abstract class NetTask
    implements Task
{
    protected String host;
    protected boolean useUDP;

    protected long readByteCount;
    protected long writeByteCount;

    public NetTask()
    {
    }

    public long getBytesRead()
    {
        return readByteCount;
    }

    public long getBytesWritten()
    {
        return writeByteCount;
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public Boolean getUseUDP()
    {
        return useUDP;
    }

    public void setUseUDP(Boolean useUDP)
    {
        this.useUDP = useUDP.booleanValue();
    }
}
