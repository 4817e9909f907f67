(function () {
  var video = document.querySelector('video');
  if (!video) { videobridge.onJSError('no video on ' + location.href); return; }
  videobridge.openPlayVideo(JSON.stringify({
    weburl: location.href, title: document.title,
    data: {normal: [{url: video.currentSrc || video.src, size: '0', lenght: String(Math.round(video.duration || 0)), type: 'mp4'}]}
  }));
})();
