/*
 * Checks the function and completion for null, then builds a continuation from function, receiver
 * and completion through of.b_2. It then calls resumeWith on that continuation once, with the
 * value l_2.a gives for z_2.a.
 */
package app.coroutine;

import jf.l_2;
import jf.z_2;

import vf.p_2;

import wf.s_2;

public abstract class ContinuationKt {
    public static final void startCoroutine(p_2 function, Object receiver, Continuation completion) {
        s_2.f(function, "<this>");
        s_2.f(completion, "completion");
        Continuation continuationCreateCoroutine = of.b_2.b(of.b_2.a(function, receiver, completion));
        l_2.a_2 resultCompanion = l_2.l;
        continuationCreateCoroutine.resumeWith(l_2.a(z_2.a));
    }
}
