// Display-page hook: reports every window.fetch call to Android.handleRequest, then lets it run unchanged.
(function () {
  if (window.__transGateFetchHooked || typeof window.fetch !== 'function') return;
  window.__transGateFetchHooked = true;
  const origFetch = window.fetch;

  function addHeaders(out, h) {
    if (!h) return;
    if (typeof h.forEach === 'function' && !Array.isArray(h)) h.forEach((v, k) => { out[k] = String(v); });
    else if (Array.isArray(h)) h.forEach(p => { if (p && p.length >= 2) out[p[0]] = String(p[1]); });
    else if (typeof h === 'object') Object.keys(h).forEach(k => { if (h[k] != null) out[k] = String(h[k]); });
  }

  function bodyText(b) {
    if (b == null) return '';
    if (typeof b === 'string') return b;
    if (typeof URLSearchParams !== 'undefined' && b instanceof URLSearchParams) return b.toString();
    const proto = Object.getPrototypeOf(b);
    return (proto === Object.prototype || proto === null) ? JSON.stringify(b) : '';
  }

  window.fetch = function (input, init) {
    try {
      const isReq = typeof Request !== 'undefined' && input instanceof Request;
      const opts = init || {};
      let url = isReq ? input.url : String(input);
      try { url = new URL(url, location.href).href; } catch (e) { /* keep as given */ }
      const headers = {};
      if (isReq) addHeaders(headers, input.headers);
      addHeaders(headers, opts.headers);
      const method = String(opts.method || (isReq && input.method) || 'GET').toUpperCase();
      const report = body => {
        if (window.Android && window.Android.handleRequest) {
          window.Android.handleRequest(JSON.stringify({ url, method, requestHeaders: headers, requestBody: body }));
        }
      };
      // a Request's own body is read from a clone, which the page's fetch leaves unread
      if (isReq && opts.body === undefined && method !== 'GET' && method !== 'HEAD') {
        input.clone().text().then(report, () => report('')).catch(() => {});
      } else {
        report(bodyText(opts.body));
      }
    } catch (e) { /* never break the page */ }
    return origFetch.apply(this, arguments);
  };
})();
