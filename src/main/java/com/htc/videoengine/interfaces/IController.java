package com.htc.videoengine.interfaces;

import com.htc.videoengine.common.Common;

import java.io.IOException;

/**
 * Playback controller whose state is read through k(). The listener overloads of a() are told
 * apart only by their parameter types.
 */
public interface IController {
	void d();
    void a(OnDurationChangeListener listener);
    void a(OnCompletionListener listener);
    void a(OnErrorListener listener);
    void a(OnPreparedListener listener);
    void a(OnResumedListener listener);
    void a(OnStoppedListener listener);
    void a(OnSeekCompleteListener listener);
    void a(OnProgressListener aplistener);
	void a(OnSuspendedListener listener);
	
    long l();
    long m();
	boolean n();
    IController$State k();
    void a(IInterpreter context) throws Common.CommonException,IOException,InterruptedException;
    void e() throws Common.CommonException;
    void f() throws Common.CommonException;
    void g() throws Common.CommonException,InterruptedException;
    void h() throws Common.CommonException,InterruptedException;
    void i() throws Common.CommonException;
    void j() throws Common.CommonException;
    void a(boolean mute) throws Common.CommonException;
    void b(long position) throws Common.CommonException;
    boolean o();
}
