/*
 * ServiceCallback implementation that declares no members besides its constructor.
 */
package unnamed;

final class NoOpCallback implements ServiceCallback {

  NoOpCallback() {}
}
