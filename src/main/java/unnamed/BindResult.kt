/*
 * Models the result of a bind request: a success carrying the response body, or an error carrying
 * an HTTP code and body.
 */
package unnamed

sealed interface BindResult {
  public data class Success(public final val body: String?) : BindResult {
    public override fun toString(): String {
      return "Success(body=${this.body})";
    }

    public override fun hashCode(): Int {
      // A null body hashes to zero, so two successes with null bodies are equal and hash alike.
      return if (this.body == null) 0 else this.body.hashCode();
    }

    public override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true;
      } else if (other !is Success) {
        return false;
      } else {
        return this.body == other.body;
      }
    }
  }

  public data class Error(public final val code: Int, public final val body: String?) : BindResult {
    public override fun toString(): String {
      return "Error(code=${this.code}, body=${this.body})";
    }

    public override fun hashCode(): Int {
      // Combines code and body with the usual multiplier of 31; for example, code 400 with a null
      // body gives 400 * 31 + 0 = 12400.
      return Integer.hashCode(this.code) * 31 + (if (this.body == null) 0 else this.body.hashCode());
    }

    public override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true;
      } else if (other !is Error) {
        return false;
      } else {
        // Codes are compared first, and bodies matter only when the codes match.
        if (this.code != other.code) {
          return false;
        } else {
          return this.body == other.body;
        }
      }
    }
  }
}
