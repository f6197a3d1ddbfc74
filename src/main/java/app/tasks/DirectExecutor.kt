/*
 * Exposes one shared Executor whose execute returns only after the command finishes, throwing
 * whatever the command throws.
 */
package app.tasks

import java.util.concurrent.Executor

/**
 * Runs each command at once on the thread that hands it over (the thread that completes the task).
 */
internal object DirectExecutor {

   val executor: Executor = Executor { command -> command.run() }
}
