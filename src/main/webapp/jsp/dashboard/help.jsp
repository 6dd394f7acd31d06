<%@ page pageEncoding="UTF-8" %>
<h3>Dashboard portlet</h3>
<p>The portlet shows one dashboard in a frame.</p>
<p>In edit mode, choose the dashboard from the list, give the portlet a title, and set the frame's width and height
in pixels. To have the dashboard reload by itself, give a refresh interval of at least 30 seconds; leave it empty
for no refresh. OK saves the settings; Cancel discards them; Clear selection removes the chosen dashboard.</p>
