package booklist

// The purchased-books list under the name that BookClickListener's default kind casts to (the
// list passes kind 7).
typealias BookListFragment = app.login.ProductListFragment
