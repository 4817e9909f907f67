(function () {
  if (window._g_common_js) return;
  window._g_common_js = {
    playError: function () { document.title = 'video: cannot play'; },
    playOver: function () { document.title = 'video: opened'; },
    noMoudle: function (name) { console.log('no module ' + name); },
    goStatistics: function (log) { console.log('video log ' + log); }
  };
  var host = location.host.replace(/^www\./, '');
  videobridge.loadMoudlejs(host.split('.').slice(0, -1).join(''));
})();
