package com.rendavex.dynamicfeature;

public final class R {
  private R() {}
}
