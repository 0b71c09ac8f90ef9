/*
 * Ties a coroutine's lifecycle to its channel: cancelling closes the channel with the cause, and
 * normal completion cancels the channel.
 */
package unnamed

private class ActorChannel<E>(
  parent: Job,
  _channel: Channel<E>
) : ChannelCoroutine<E>(parent, _channel, true, true), ActorScope<E> {
  public override val isActive: Boolean
    get() {
      return super<ChannelCoroutine>.isActive;
    }

  protected override fun onCancelled(cause: Throwable, handled: Boolean) {
    // The cause is reported only when close fails and no one has handled it.
    if (!this._channel.close(cause) && !handled) {
      handleCoroutineException(this.context, cause);
    }
  }

  protected override fun onCompleted(value: Unit) {
    this._channel.cancel();
  }
}
