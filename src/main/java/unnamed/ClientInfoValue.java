/*
 * Immutable ClientInfo holding a platform type and Android info, both possibly null, created only
 * through its Builder. Equality compares through the ClientInfo getters, so an instance can equal
 * any ClientInfo implementation with the same values. The hash mixes both fields with the
 * multiplier 1000003, and a null field counts as 0.
 */
package unnamed;

final class ClientInfoValue extends ClientInfo {

  private final PlatformType clientType;

  private final AndroidInfo androidInfo;

  @Override
  public AndroidInfo getAndroidInfo() {
    return androidInfo;
  }

  @Override
  public PlatformType getClientType() {
    return clientType;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ClientInfo) {
      ClientInfo that = (ClientInfo) o;
      // Each field is null-tolerant: two nulls are equal, and a null never equals a non-null
      // value.
      return (this.clientType == null ? that.getClientType() == null : this.clientType.equals(that.getClientType()))
           && (this.androidInfo == null ? that.getAndroidInfo() == null : this.androidInfo.equals(that.getAndroidInfo()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (clientType == null) ? 0 : this.clientType.hashCode();
    h *= 1000003;
    h ^= (androidInfo == null) ? 0 : this.androidInfo.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "ClientInfo{"
        + "clientType=" + clientType
        + ", androidClientInfo=" + androidInfo
      + "}";
  }

  private ClientInfoValue(PlatformType clientType, AndroidInfo androidInfo) {
    this.clientType = clientType;
    this.androidInfo = androidInfo;
  }

  static final class Builder extends ClientInfo.Builder {

    private PlatformType clientType;

    private AndroidInfo androidInfo;

    @Override
    public ClientInfo build() {
      // Fields never set stay null in the built value; build checks nothing.
      return new ClientInfoValue(this.clientType, this.androidInfo);
    }

    @Override
    public ClientInfo.Builder setAndroidInfo(AndroidInfo androidInfo) {
      this.androidInfo = androidInfo;
      return this;
    }

    @Override
    public ClientInfo.Builder setClientType(PlatformType clientType) {
      this.clientType = clientType;
      return this;
    }
  }
}
