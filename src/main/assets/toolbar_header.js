// The top bar's script functions that the app calls.
var menuUrl = '/';

function setTitle(title) {
	document.getElementById('title').textContent = title;
}

function setMenuVisible(url, visible) {
	menuUrl = url;
	document.getElementById('menu').style.visibility = visible ? 'visible' : 'hidden';
}
