package com.mivorio.dev220552.app305530;

/**
 * Work held back until it can run.
 */
interface PendingTask extends Runnable {
}
