/*
 * Immutable value that holds a network type and a mobile subtype. It can be created only through
 * the nested Builder because the constructor is private. Either field may be null, and equals and
 * hashCode treat null as an ordinary value.
 */
package unnamed;

final class NetworkConnectionInfo extends ConnectionInfo {
  private final ConnectionInfo.NetworkType networkType;
  private final ConnectionInfo.MobileSubtype mobileSubtype;

  @Override
  public ConnectionInfo.MobileSubtype getMobileSubtype() {
    return mobileSubtype;
  }

  @Override
  public ConnectionInfo.NetworkType getNetworkType() {
    return networkType;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any ConnectionInfo is accepted and compared through its getters, so equality does not depend
    // on the concrete class of the other object.
    if (o instanceof ConnectionInfo) {
      ConnectionInfo that = (ConnectionInfo) o;
      return (this.networkType == null ? that.getNetworkType() == null : this.networkType.equals(that.getNetworkType()))
           && (this.mobileSubtype == null ? that.getMobileSubtype() == null : this.mobileSubtype.equals(that.getMobileSubtype()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying by 1000003 and then XOR-ing in its hash, with null
    // counting as 0; when both fields are null the result is 1000003 squared, wrapped to int.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (networkType == null) ? 0 : this.networkType.hashCode();
    h$ *= 1000003;
    h$ ^= (mobileSubtype == null) ? 0 : this.mobileSubtype.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    return "NetworkConnectionInfo{"
         + "networkType=" + networkType + ", "
         + "mobileSubtype=" + mobileSubtype
        + "}";
  }

  private NetworkConnectionInfo(
      ConnectionInfo.NetworkType networkType,
      ConnectionInfo.MobileSubtype mobileSubtype) {
    this.networkType = networkType;
    this.mobileSubtype = mobileSubtype;
  }

  /**
   * Both fields start null, so build may be called with either setter skipped; each build returns
   * a new instance, and the builder can be used again afterwards.
   */
  static final class Builder extends ConnectionInfo.InfoBuilder {
    private ConnectionInfo.NetworkType networkType;
    private ConnectionInfo.MobileSubtype mobileSubtype;
    Builder() {
    }
    @Override
    public ConnectionInfo build() {
      return new NetworkConnectionInfo(
          this.networkType,
          this.mobileSubtype);
    }
    @Override
    public ConnectionInfo.InfoBuilder setMobileSubtype(ConnectionInfo.MobileSubtype mobileSubtype) {
      this.mobileSubtype = mobileSubtype;
      return this;
    }
    @Override
    public ConnectionInfo.InfoBuilder setNetworkType(ConnectionInfo.NetworkType networkType) {
      this.networkType = networkType;
      return this;
    }

  }

}
