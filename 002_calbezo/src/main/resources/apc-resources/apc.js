// On a standard page that has a screen-reader (APC) counterpart, offers the link to the mode
// screen as the page's first link, as the meta tags of the APC filter tell.
document.addEventListener('DOMContentLoaded', function () {
    function meta(name) {
        var tag = document.querySelector('meta[name="ajs-' + name + '"]');
        return tag ? tag.getAttribute('content') : null;
    }
    if (meta('apc-exists-apc-mode-for-page') === 'true' && meta('apc-is-apc-mode-enabled') !== 'true') {
        var link = document.createElement('a');
        link.id = 'apc-mode-link';
        link.href = (window.contextPath || '') + '/apc/users/editmysettings.action';
        link.textContent = 'Screen-reader mode';
        document.body.insertBefore(link, document.body.firstChild);
    }
});
