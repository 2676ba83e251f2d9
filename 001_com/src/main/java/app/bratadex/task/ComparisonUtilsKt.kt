package app.bratadex.task
