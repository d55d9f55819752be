// Display-page hook: reports every XMLHttpRequest to Android.handleRequest, then lets it run unchanged.
(function () {
  if (window.__transGateXHRHooked || !window.XMLHttpRequest) return;
  window.__transGateXHRHooked = true;
  const P = window.XMLHttpRequest.prototype;
  const open = P.open, setHeader = P.setRequestHeader, sendReq = P.send;

  function bodyText(b) {
    if (b == null) return '';
    if (typeof b === 'string') return b;
    if (typeof URLSearchParams !== 'undefined' && b instanceof URLSearchParams) return b.toString();
    const proto = Object.getPrototypeOf(b);
    return (proto === Object.prototype || proto === null) ? JSON.stringify(b) : '';
  }

  P.open = function (method, url) {
    try {
      let abs = String(url);
      try { abs = new URL(abs, location.href).href; } catch (e) { /* keep as given */ }
      this.__tg = { url: abs, method: String(method || 'GET').toUpperCase(), headers: {} };
    } catch (e) { /* never break the page */ }
    return open.apply(this, arguments);
  };

  P.setRequestHeader = function (name, value) {
    try {
      const h = this.__tg && this.__tg.headers;
      if (h) h[name] = Object.prototype.hasOwnProperty.call(h, name) ? h[name] + ', ' + value : String(value);
    } catch (e) { /* ignore */ }
    return setHeader.apply(this, arguments);
  };

  P.send = function (body) {
    try {
      const t = this.__tg;
      if (t && window.Android && window.Android.handleRequest) {
        window.Android.handleRequest(JSON.stringify({
          url: t.url, method: t.method, requestHeaders: t.headers, requestBody: bodyText(body)
        }));
      }
    } catch (e) { /* ignore */ }
    return sendReq.apply(this, arguments);
  };
})();
