/* Stand-in for the cocos2d-js engine build, which is not shipped with this plugin. */
var cc = cc || {};
