/*
 * A Callable that carries its params array in a package-visible field for call to read.
 */
package com.common.util.task;

import java.util.concurrent.Callable;

/**
 * The background work of a task, with the params it is run with.
 */
abstract class WorkerCallable<Params, Result> implements Callable<Result> {

    Params[] mParams;
}
