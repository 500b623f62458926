package com.google.common.util.concurrent;

import base.MoreObjects;
import base.Preconditions;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * 此类包含泛型 {@link ListenableFuture} 类的静态实用方法。
 *
 */
public abstract class Futures extends GwtFuturesCatchingSpecialization {

  /**
   * 当异步计算 {@code Future} 成功完成或失败时，在给定 {@code Future} 上注册 {@code FutureCallback} 以接收通知。
   * 指定后，获得 {@code Future} 值的线程将是提供的 {@code Executor} 中的线程。
   *
   * @param future 要附加到的未来
   * @param callback 一个 {@code FutureCallback} 来处理 {@code future} 的结果
   * @param executor 提供运行给定 {@code callback} 的线程的 {@code Executor}
   */
  public static <V> void addCallback(ListenableFuture<V> future, FutureCallback<? super V> callback, Executor executor) {
    // A null callback fails here at registration, not later when the listener runs on the
    // executor.
    Preconditions.checkNotNull(callback);
    future.addListener(new CallbackRunnable<V>(future, callback), executor);
  }

  /**
   * 返回已完成的 {@code future} 的结果。
   */
  public static <V> V getDone(Future<V> future) throws ExecutionException {
    // Callers must only pass a finished future; the check makes the uninterruptible get below
    // unable to block.
    Preconditions.checkState(future.isDone(), "Future was expected to be done: %s", future);
    return Uninterruptibles.getUninterruptibly(future);
  }

  private static final class CallbackRunnable<V> implements Runnable {

    final Future<V> future;
    final FutureCallback<? super V> callback;

    CallbackRunnable(Future<V> future, FutureCallback<? super V> callback) {
      this.future = future;
      this.callback = callback;
    }

    @Override
    public void run() {
      final V value;
      try {
        value = getDone(future);
      } catch (ExecutionException e) {
        // Callers see the task's own cause, not the ExecutionException wrapper.
        callback.onFailure(e.getCause());
        return;
      } catch (RuntimeException | Error e) {
        // Unchecked throwables from getDone, including a failed state check, also go to onFailure
        // instead of escaping the executor.
        callback.onFailure(e);
        return;
      }
      // Runs outside the try, so a throw from onSuccess is never redelivered as onFailure.
      callback.onSuccess(value);
    }

    @Override
    public String toString() {
      return MoreObjects.toStringHelper(this).addValue(callback).toString();
    }
  }
}
